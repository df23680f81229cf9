ThisBuild / scalaVersion := "2.13.12"

organization := "com.example"
name := "shop"
version := "0.3.0"

libraryDependencies += "org.typelevel" %% "cats-core" % "2.10.0"
libraryDependencies += "com.typesafe" % "config" % "1.4.3"
libraryDependencies += "org.scalatest" %% "scalatest" % "3.2.17" % Test

# Stand-in for the maker's sbt plugin `com.srcclr:sbt-srcclr`, which the Sbt collector adds to a
# build with addSbtPlugin (it can't be had here). Install it in the local Ivy repository as
# <ivy home>/local/com.srcclr/sbt-srcclr/<version>/scripts/sbt-srcclr.py (stubs/install-helpers.sh
# does); the sbt stand-in (stubs/bin/sbt) loads it from there.
#
# Its command `srcclr <dir>` writes the build's graph into <dir>/<project name>.json, in the JSON
# form of a graph container: the project (organization, name, version) from build.sbt, with each
# libraryDependencies entry as a direct (a "%%" entry gets the Scala binary version suffix, a
# configuration such as "test" becomes the scope). Resolving the dependencies' own dependencies
# needs a repository, which can't be reached here, so each declared dependency is a leaf.
import json
import os


def scala_binary(version):
    parts = version.split(".")
    return ".".join(parts[:1]) if parts[0] == "3" else ".".join(parts[:2])


def maven(org, name, version, scope=None):
    coords = {"coordinateType": "MAVEN", "coordinate1": org, "coordinate2": name, "version": version}
    if scope:
        coords["scope"] = scope
    return coords


def srcclr(build, args):
    if len(args) != 1:
        raise SystemExit("[error] usage: srcclr <output directory>")
    directs = []
    for dep in build["libraryDependencies"]:
        name = dep["name"] + ("_" + scala_binary(build["scalaVersion"]) if dep["cross"] else "")
        directs.append({"coords": maven(dep["organization"], name, dep["version"], dep["configuration"]),
                        "filename": "build.sbt", "lineNumber": dep["line"], "directs": []})
    graph = {"coords": maven(build["organization"], build["name"], build["version"]),
             "filename": "build.sbt", "directs": directs}
    with open(os.path.join(args[0], build["name"] + ".json"), "w") as f:
        json.dump({"graphs": [graph]}, f, indent=2)
    print("[info] srcclr: %d dependencies of %s written" % (len(directs), build["name"]))


COMMANDS = {"srcclr": srcclr}

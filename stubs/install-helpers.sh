#!/usr/bin/env bash
# Puts the stand-ins for the maker's downloaded helpers where the collectors look for them, under
# the home directory given (default $HOME); run again, it replaces them:
#   <home>/.srcclr/depy/depy-<SRCCLR_DEPY_VERSION>.py                       (PIP collector)
#   <home>/.srcclr/go-depy/go-depy_<os>_<arch>-<SRCCLR_GO_DEPY_VERSION>      (Go collectors)
#   <home>/.ivy2/local/com.srcclr/sbt-srcclr/<SBT_PLUGIN_VERSION>/scripts/   (sbt stand-in)
#   <home>/.srcclr/srcdot/srcdot-<SRCCLR_SRCDOT_VERSION>                   (.NET analysis, DLL collector)
#   <home>/.srcclr/srcdotv2/srcdotv2-0.0.8                                  (.NET analysis V2)
# Each version defaults to 1.0.0. The collectors read SRCCLR_DEPY_VERSION and
# SRCCLR_GO_DEPY_VERSION from the environment, and SBT_PLUGIN_VERSION from the scan attributes
# (without it any version from 1.0.0 on is taken). go-depy is built with `go`. The plain
# stand-ins (dep, glide, godep, govendor, trash, sbt) are used from stubs/bin on the PATH.
# The .NET analysis reads SRCCLR_SRCDOT_VERSION from the environment too (srcdotv2 is pinned).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
home="${1:-$HOME}"
depy_version="${SRCCLR_DEPY_VERSION:-1.0.0}"
go_depy_version="${SRCCLR_GO_DEPY_VERSION:-1.0.0}"
sbt_plugin_version="${SBT_PLUGIN_VERSION:-1.0.0}"
srcdot_version="${SRCCLR_SRCDOT_VERSION:-1.0.0}"

mkdir -p "$home/.srcclr/depy" "$home/.srcclr/go-depy" "$home/.srcclr/srcdot" "$home/.srcclr/srcdotv2" \
  "$home/.ivy2/local/com.srcclr/sbt-srcclr/$sbt_plugin_version/scripts"
cp "$here/depy/depy.py" "$home/.srcclr/depy/depy-$depy_version.py"
cp "$here/sbt-srcclr/sbt-srcclr.py" "$home/.ivy2/local/com.srcclr/sbt-srcclr/$sbt_plugin_version/scripts/"
cp "$here/srcdot/srcdot" "$home/.srcclr/srcdot/srcdot-$srcdot_version"
cp "$here/srcdot/srcdot" "$home/.srcclr/srcdotv2/srcdotv2-0.0.8"

case "$(uname -m)" in
  x86_64|amd64) arch=amd64 ;;
  i?86) arch=386 ;;
  arm*) arch=arm ;;
  *) arch="$(uname -m)" ;;
esac
os="$(uname -s | tr '[:upper:]' '[:lower:]')"
(cd "$here/go-depy" && GO111MODULE=off go build -o "$home/.srcclr/go-depy/go-depy_${os}_${arch}-$go_depy_version" main.go)

#!/usr/bin/env bash
# Starts the program as its users do, from a working folder (target/run) that holds the sample
# data file made from stubs/data/sample.sql and the sample materials of stubs/material.
# Options are handed on to the program, e.g. stubs/start.sh -w
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p target/run
# the external updater stand-in, beside the program
javac -d target/tools stubs/tools/Tools.java && jar cfe target/run/tools.jar Tools -C target/tools .
rm -f target/run/*.flp
for sql in stubs/data/sample.sql stubs/data/extra.sql; do sqlite3 "target/run/$(basename "$sql" .sql).flp" < "$sql"; done
# the sample materials; remove the link to try the download from the material server
[ -e target/run/material ] || ln -s ../../stubs/material target/run/material
cd target/run
PATH="$PWD/../../stubs/bin:$PATH" exec java ${FLEPPO_JAVA_OPTS:-} -cp "../classes:$(cat ../classpath.txt)" de.mimeren.fleppo.player.FleppoPlayerApp "$@"

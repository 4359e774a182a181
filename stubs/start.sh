#!/bin/sh
# Starts the mod inside the stand-in game's command shell (standin.Shell), from the repo root.
# Arguments go to the shell: --no-lunalib (LunaLib is on by default), --tasc (TASC is off by default).
cd "$(dirname "$0")/.." || exit 1
# build when there are no classes yet or a source is newer than them
if [ ! -f target/classes/standin/Shell.class ] || [ ! -d target/dependency ] \
   || [ -n "$(find src/main stubs/src -newer target/classes/standin/Shell.class -type f | head -n 1)" ]; then
  mvn -q -DskipTests package dependency:copy-dependencies || exit 1
fi
exec java -cp "target/classes:target/dependency/*" standin.Shell "$@"

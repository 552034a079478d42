#!/usr/bin/env bash
# Runs one plug-in as the Kettle host would: ./run.sh FILE.xml [ROWS.csv] [NAME=VALUE ...]
#        ./run.sh --main CLASS [ARGS ...] starts another class from lib/, such as a stand-in server.
# Builds the plug-ins into lib/ when a source is newer than lib/ (runs started together wait for
# that one build on a lock file); bin/ comes first on the classpath.
set -e
home=$(cd "$(dirname "$0")" && pwd)
exec 9>"$home/.build.lock"
flock 9
if [ ! -f "$home/lib/.built" ] || [ -n "$(find "$home" -path "$home/lib" -prune -o \( -path '*/src/main/*' -o -name pom.xml \) -newer "$home/lib/.built" -print -quit)" ]; then
  rm -rf "$home/lib"
  (cd "$home" && mvn -B -q -Dstyle.color=never -DskipTests package dependency:copy-dependencies -DincludeScope=test -DoutputDirectory="$home/lib" >&2)
  cp "$home"/0*/target/0*.jar "$home/lib/"
  touch "$home/lib/.built"
fi
exec 9>&-
mkdir -p "$home/bin" "$home/logs" "$home/jobruntemp"
main=org.pentaho.di.run.Runner
if [ "${1:-}" = "--main" ]; then main=$2; shift 2; fi
exec java ${JAVA_OPTS:-} -cp "$home/bin:$home/lib/*" "$main" "$@"

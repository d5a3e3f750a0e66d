#!/usr/bin/env bash
# Starts the diary in MicroEmulator's window, with the stand-ins of stubs/: the diary web service
# stand-in on this machine's port $DIARY_SERVICE_PORT (8780 unless set), which the emulator uses
# as its HTTP proxy, and the SMS network stand-in, which prints each text message sent.
# Extra arguments go to MicroEmulator (e.g. --rms memory).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
port=${DIARY_SERVICE_PORT:-8780}
java -cp target/classes DiaryService "$port" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
	org.microemu.app.Main "$@" --appclassloader system MobileDiary

#!/bin/sh
# Builds the game and starts it in MicroEmulator (the phone host) on its large phone skin (a 240x320 screen whose
# keys can be clicked), under Xvfb when there is no display.
cd "$(dirname "$0")" || exit 1
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/run.cp -Dmdep.includeScope=test \
    || exit 1
CP="$(cat target/run.cp):target/action-rpg-1.0.jar"
RUN="java -cp $CP org.microemu.app.Main --device org/microemu/device/large/device.xml --propertiesjad game.jad GameMIDlet"
if [ -z "$DISPLAY" ]; then
    exec xvfb-run -a -s "-screen 0 640x720x24" $RUN
fi
exec $RUN

#!/bin/bash
# Starts SoaMoa from the install folder target/app (built by mvn package when it is missing).
# Needs a display: DISPLAY must point at an X server (e.g. Xvfb :99).
cd "$(dirname "$0")"
if [ ! -f target/app/plugins/eu.belmetia.soapgui.jar ]; then
	mvn -B -q package -DskipTests || exit 1
fi
cd target/app
exec java --add-opens java.base/java.lang=ALL-UNNAMED \
	--add-exports java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED \
	--add-exports java.xml/com.sun.org.apache.xerces.internal.jaxp=ALL-UNNAMED \
	--add-exports java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED \
	$SOAMOA_JAVA_OPTIONS -jar plugins/org.eclipse.equinox.launcher.jar -data workspace -consoleLog "$@"

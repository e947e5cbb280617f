#!/bin/sh
# Starts jalleZo: builds what is missing, writes the OSGi configuration with every bundle and runs the
# workbench until it closes. Without a DISPLAY it runs under Xvfb.
set -e
cd "$(dirname "$0")"
top=$(pwd)
if [ ! -f jalleZo.lucene/index/sizes ] || [ ! -d jalleZo.ui/target/classes ]; then
	mvn -q -B install -DskipTests
fi
if [ ! -d run/plugins ]; then
	mvn -q -B dependency:copy-dependencies -pl jalleZo.ui -DincludeScope=runtime \
		-DexcludeGroupIds=jalleZo,lucene -DoutputDirectory="$top/run/plugins"
fi
key=$(sed -n 's/.*<lucene.key>\([0-9]*\)<.*/\1/p' pom.xml | head -n 1)
osgi=$(ls run/plugins/org.eclipse.osgi-*.jar)
bundles=""
for jar in run/plugins/*.jar; do
	case "$jar" in
		*/org.eclipse.osgi-*) ;;
		*/common-*) bundles="$bundles,reference:file:$top/$jar@2:start" ;;
		*/runtime-*) bundles="$bundles,reference:file:$top/$jar@start" ;;
		*) bundles="$bundles,reference:file:$top/$jar" ;;
	esac
done
for dir in stubs jalleZo.licenseManager jalleZo.lucene jallezo.config jalleZo.sound jallezo.ui.core jalleZo.ui; do
	bundles="$bundles,reference:file:$top/$dir"
done
case "$(uname -m)" in aarch64) arch=aarch64 ;; *) arch=x86_64 ;; esac
rm -rf run/configuration run/workspace
mkdir -p run/configuration
cat > run/configuration/config.ini <<END
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=jalleZo.ui.application
eclipse.product=jalleZo.ui.product
eclipse.ignoreApp=false
osgi.ws=gtk
osgi.os=linux
osgi.arch=$arch
END
set -- java -Dlucene.key="$key" -cp "$osgi:$top/stubs/target/classes" launch/Start.java \
	-configuration "file:$top/run/configuration/" -data "$top/run/workspace" -consoleLog -clean
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a "$@"
fi
exec "$@"

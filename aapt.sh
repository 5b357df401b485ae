#!/usr/bin/env bash
# Run by Maven before compile: unpacks the AARs that target/aar holds, puts their classes in
# target/classes, links src/main/res with their res/ through Debian's aapt into R sources and
# target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
	d=$t/aar-x/$(basename "$aar" .aar)
	mkdir -p "$d" && (cd "$d" && jar xf "$aar")
	[ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
	[ -d "$d/res" ] && res+=(-S "$d/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solritia.tattoomyphotocamera
PROPS

#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes), compiles their resources, the library's and the stubs' with aapt2, links them
# against Debian's framework-res.apk into target/resources.apk, generates the R classes, and points
# Robolectric at the apk through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/compiled-res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/compiled-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
overlays=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/compiled-res/$name.zip"
    overlays+=(-R "$T/compiled-res/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir stubs/res -o "$T/compiled-res/stubs.zip"
aapt2 compile --dir src/main/res -o "$T/compiled-res/library.zip"
packages+=(com.transsion.widgetslib)
aapt2 link -o "$T/resources.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay -A src/main/assets \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  "${overlays[@]}" -R "$T/compiled-res/stubs.zip" -R "$T/compiled-res/library.zip"
echo "android_resource_apk=$PWD/$T/resources.apk" > "$T/test-classes/com/android/tools/test_config.properties"

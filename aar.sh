#!/bin/bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path (test-only ones in target/test-libs) and links all resources with
# Debian's aapt into the R classes and the resource apk that Robolectric loads (named in
# com/android/tools/test_config.properties).
set -e
t=$PWD/target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir "$d" && (cd "$d" && jar xf "$a")
  c=classes; [[ $a == */androidx.test.* ]] && c=test-libs
  [ -f "$d/classes.jar" ] && (cd "$t/$c" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -rf "$t/classes/META-INF" "$t/test-libs/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.nxt.xxtfw\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

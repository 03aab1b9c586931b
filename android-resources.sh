#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes on the class paths (test-only AARs on the test one), compiles
# the app's and the libraries' resources with Debian's aapt into target/app.ap_ with R classes
# for every library package, and points Robolectric at that package.
set -euo pipefail
t=target
rm -rf "$t/aar/x" && mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=com.example
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/x/$name"
  unzip -qo "$aar" -d "$dir"
  out="$t/test-classes" && [ -e "$t/aar/main/$name.aar" ] && out="$t/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither aapt2's <id name="x"/> nor android:lStar, which framework-res lacks.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' \
      -e 's# android:lStar="[^"]*"##g' {} +
    res+=(-S "$dir/res")
  fi
done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/app.ap_"
# The hand-kept com/example/R.java and androidx/customview/R.java stand in for aapt's copies.
rm -f "$t/generated-sources/r/com/example/R.java" "$t/generated-sources/r/androidx/customview/R.java"
echo "android_resource_apk=$PWD/$t/app.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

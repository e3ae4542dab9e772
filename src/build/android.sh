#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin at generate-sources.
# 1. Puts the classes.jar (and libs/*.jar) of each AAR that maven-dependency-plugin copied to
#    target/aar onto the class path, by unzipping them into target/classes.
# 2. Compiles src/main/res with every AAR's res/ through Debian's aapt against the framework's
#    framework-res.apk into the resource apk that Robolectric reads (target/android/resources.ap_),
#    and R classes into target/classes: the whole R for each of the project's R packages, and for
#    each AAR's package the symbols its R.txt lists.
# 3. Writes Robolectric's test_config.properties, which points at that apk and the manifest.
set -euo pipefail
aapt=${1:-aapt}
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$base/target
out=$target/android
mkdir -p "$target/classes" "$out"

# The project's own R packages: one set of resources, an R made for each.
packages=(net.quaritor.mobicontrol net.quaritor.mobicontrol.core net.quaritor.mobicontrol.core.ui
  net.quaritor.mobicontrol.ui com.bd.android.shared app.f5)

# Each AAR that maven-dependency-plugin copied to target/aar is unpacked beside it.
for file in "$target"/aar/*.aar; do
  dir=${file%.aar}
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -qo "$file" -d "$dir"
  fi
done

stamp=$target/aar/.classes-unpacked
if [ ! -e "$stamp" ] || [ "$base/pom.xml" -nt "$stamp" ]; then
  for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
    [ -e "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
  done
  touch "$stamp"
fi

# AAR resources: copied so that what this aapt and its API 29 framework can't read is left out
# (resource qualifiers above v29 and attributes the framework lacks).
res_args=()
libraries=()
for aar in "$target"/aar/*/; do
  name=$(basename "$aar")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  libraries+=("$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    copy=$out/res/$name
    if [ ! -d "$copy" ] || [ "$aar/res" -nt "$copy" ]; then
      rm -rf "$copy"
      mkdir -p "$copy"
      cp -r "$aar/res/." "$copy/"
      python3 "$base/src/build/strip-res.py" "$copy" "$framework"
    fi
    res_args+=(-S "$copy")
  fi
done

# The resources and R classes are made again only when the resources or the build change.
rstamp=$out/.r-compiled
if [ -e "$rstamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" \
    "$base/pom.xml" "$base/src/build" $(ls -d "$base/src/main/assets" 2>/dev/null) -newer "$rstamp" | head -n 1)" ]; then
  exit 0
fi
rm -rf "$out/r" "$out/R.txt"
mkdir -p "$out/r"
"$aapt" package -f --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -I "$framework" \
  -J "$out/r" --output-text-symbols "$out" \
  -F "$out/resources.ap_"
rm -rf "$out/r"; mkdir -p "$out/r"
python3 "$base/src/build/rgen.py" "$out/R.txt" "$out/r" "$(IFS=:; echo "${packages[*]}")" "${libraries[@]}"
find "$out/r" -name R.java > "$out/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$target/classes" @"$out/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=net.quaritor.mobicontrol
PROPERTIES
touch "$rstamp"

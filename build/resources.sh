#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts each unpacked AAR's classes on the
# class path (target/classes; test-only AARs in target/test-classes), links src/main/res with the
# AARs' res/ through Debian's aapt into R.java and a resource package, and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$1 target=$2 frameworkres=$3 extra=$4
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

# unpack FILE.aar into FILE/, and its classes into DEST
unpack() {
    local file=$1 dest=$2 aar=${1%.aar}
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then rm -rf "$aar"; unzip -qo "$file" -d "$aar"; fi
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    return 0
}

# the older module tree (device/, live/, mall/, mine/, commonbase/, com.lanmenex.android) reads the one app R
# under its own package names
resdirs=() pkgs=$extra:device:live:mall:mine:com.lanmenex.commonbase:com.lanmenex.android
for file in "$target"/aar/*.aar; do
    unpack "$file" "$target/classes"
    aar=${file%.aar}
    [ -d "$aar/res" ] && resdirs+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -s "$aar/R.txt" ] && pkgs="$pkgs:$pkg"
done
for file in "$target"/test-aar/*.aar; do
    [ -f "$target/aar/$(basename "$file")" ] || unpack "$file" "$target/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
    -I "$frameworkres" -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.welnetra.common
PROPS

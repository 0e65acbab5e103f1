#!/usr/bin/env bash
# Maven puts no AAR on a class path and makes no R: this unpacks the AARs that the build copied to
# TARGET/aar, puts their classes beside the app's, and has Debian's aapt make R (for the app and
# for each AAR's package) and the resources package that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
aar_classes=$target/aar-classes
mkdir -p "$aar_classes" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$aar_classes" -x 'META-INF/*' 2>/dev/null || true
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
cp -r "$aar_classes/." "$target/classes/"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    -J "$target/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.bririvel.elements.android.app.gtag2
PROPERTIES

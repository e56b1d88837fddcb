#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied into target/aar, puts their
# classes into target/classes, compiles the app's and the AARs' resources into R and
# target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dranolio.muslimDating
PROPS

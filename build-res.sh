#!/bin/sh
# Puts the support library's AARs on the class path and makes R from src/main/res with aapt.
# Run by Maven in generate-sources, after the AARs are copied to target/aar/{main,test}.
set -e
T="$PWD/target"
for kind in main test; do
    out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
    mkdir -p "$out"
    for aar in "$T/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$kind" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
        dir="$T/aar/unpacked/$(basename "$aar" .aar)"
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && (cd "$out" && jar xf "$j")
        done
    done
done
mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$T/aar/unpacked/appcompat-v7-25.4.0/res" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# Tells Robolectric where the manifest and the resources are
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.valdelor.cricket2015\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, runs Debian's aapt
# (R for the app and the libraries, the resources .ap_) and writes Robolectric's test_config.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
RES=() PKGS=()
for f in $T/aar-files/all/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$f" -d "$d"
        if [ -f "$T/aar-files/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    fi
    [ -f "$T/aar-files/main/$n.aar" ] || continue
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        case "$p" in androidx.cardview|androidx.test.core|androidx.test.espresso.core|androidx.test.ext.junit) ;;
            *) PKGS+=("$p") ;; esac
    fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES[@]}" -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.brivotor.a2bis\n' \
    "$B/src/main/AndroidManifest.xml" "$B/$T/resources.ap_" "$B/$T/assets" > $T/test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Unpacks the AARs Maven copied to target/aar (and target/aar-test) and runs aapt once:
# R.java for the app and every library package, and the resource package Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
res_args=(-S src/main/res)
packages=()
for kind in aar aar-test; do
    [ -d "$T/$kind" ] || continue
    [ "$kind" = aar ] && classes="$T/classes" || classes="$T/test-classes"
    mkdir -p "$classes"
    for f in "$T/$kind"/*.aar; do
        [ -e "$f" ] || continue
        [ "$kind" = aar-test ] && [ -e "$T/aar/$(basename "$f")" ] && continue
        d="${f%.aar}"
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
        if [ "$kind" = aar ] && [ -d "$d/res" ]; then
            res_args+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

#!/usr/bin/env bash
# Unpacks the support library AARs onto the class paths and has Debian's aapt build R and the
# resource apk that Robolectric loads. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
res_args=()
packages=()
for kind in main test; do
    [ -d "$T/aar/$kind" ] || continue
    classes="$T/classes"; [ "$kind" = test ] && classes="$T/test-classes"
    mkdir -p "$classes"
    while IFS= read -r aar; do
        dir="$T/aar-x/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done < <(find "$T/aar/$kind" -name '*.aar' | sort)
done
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

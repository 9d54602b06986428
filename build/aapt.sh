#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes, or target/aar-test-classes for test-only AARs) and runs Debian's aapt
# over the app's and the libraries' resources: R.java for every package and target/resources.ap_
# (read by Robolectric through test_config.properties).
set -euo pipefail
framework_res=$1
target=target
gen=$target/generated-sources/r
res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/aar-test-classes" "$gen"

for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/aar-test-classes
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
            done
        fi
        if [ "$kind" = main ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
tmp=$target/aapt-gen
rm -rf "$tmp" && mkdir -p "$tmp"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$framework_res" -J "$tmp" --extra-packages "$extra" \
    -F "$target/resources.ap_"

# Rewrites an R.java only when it changed, so an unchanged build does not recompile everything.
(cd "$tmp" && find . -name R.java) | while read -r file; do
    if ! cmp -s "$tmp/$file" "$gen/$file"; then
        mkdir -p "$(dirname "$gen/$file")"
        cp "$tmp/$file" "$gen/$file"
    fi
done

#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the classes of the Android
# libraries (AARs) on the class path, unpacks the PullToRefresh apklib's sources, and runs aapt to
# make R for the app and for each library, and the resource package Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
libs=$target/android-libs
unpacked=$target/android-unpacked
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$unpacked" "$gen"

res_dirs=()
packages=()
for lib in "$libs"/*.aar "$libs"/*.apklib; do
    name=$(basename "$lib")
    dir=$unpacked/${name%.*}
    case $name in
        *.apklib) dir=$target/pulltorefresh ;;
    esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$lib" -d "$dir"
    fi
    case $name in
        androidx.test*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        # unzip exits 11 when the jar holds nothing to extract (support-v4's is empty).
        unzip -q -o "$dir/classes.jar" -d "$classes" || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ] || [ -d "$dir/src" ]; then
        [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes)
# and target/aar-test (classes into target/test-classes), then runs aapt over the
# app's resources and theirs: R sources in target/generated-sources/r, the
# resource table in target/fondo.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
assets=()
pkgs=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
unpack() {
    local d=${1%.aar}
    rm -rf "$d"
    unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
mkdir -p target/classes target/test-classes
for aar in target/aar-test/*.aar; do
    unpack "$aar" target/test-classes
done
for aar in target/aar/*.aar; do
    unpack "$aar" target/classes
    d=${aar%.aar}
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J target/generated-sources/r -F target/fondo.ap_

#!/usr/bin/env bash
# Run by Maven before javac: puts the classes of the library AARs (copied to target/aars) on the
# class paths, then makes R and the resource apk for Robolectric from the app's res/ and the
# libraries' res/ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    unzip -qo "$aar" -d "$dir"
    case "$name" in androidx.test.*) classes="$out/test-classes" ;; *) classes="$out/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 10 rejects three forms that these libraries use; write them the way it reads them.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
            's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g; s{<attr format="[^"]*"\s+(name="android:)}{<attr $1}g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# aapt 10 knows the foreground service types of API 29's framework, which has no specialUse (API 34);
# its copy of the manifest goes without it. Robolectric reads the manifest itself.
perl -0pe 's{\s+android:foregroundServiceType="specialUse"}{}' src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M "$out/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.apk"

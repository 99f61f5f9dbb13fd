#!/usr/bin/env bash
# Run by pom.xml at generate-sources. Unpacks the AARs that pom.xml copied into target/aars, puts
# their classes on the class path (target/classes), links the app's and the libraries' resources
# with Debian's aapt and tells Robolectric where the resource table and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi

rm -rf "$T/aar-unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/aapt" "$T/classes" "$T/generated-sources/aapt"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    if [ -d "$dir/res" ]; then
        # Android 10's aapt reads neither android:lStar nor <id name="…"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e '/name="android:lStar"/d' \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

# Android 10's aapt does not know the service type specialUse (API 34); Robolectric reads the
# manifest itself, with it.
sed 's/android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
    -M "$T/aapt/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/aapt" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The app's own R.java stays as written: its ids must be the ones aapt gave (public.xml pins them).
generated="$T/generated-sources/aapt/com/sytenia/deskclock/R.java"
for name in app_name ic_launcher_clock Theme_GalaxyDeskClock Theme_GalaxyDeskClock_FullScreen; do
    want=$(grep -o "int $name = 0x[0-9a-f]*" src/main/java/com/sytenia/deskclock/R.java | grep -o '0x.*')
    got=$(grep -o "int $name=0x[0-9a-f]*" "$generated" | grep -o '0x.*')
    if [ "$want" != "$got" ]; then echo "R.$name: R.java has $want, aapt gave $got" >&2; exit 1; fi
done
rm "$generated"

# core reads R.styleable.ColorStateListItem_android_lStar, dropped above with the attribute
find "$T/generated-sources/aapt" -name R.java -exec sed -i \
    's/^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\s*=\s*\([0-9]*\);/&\n\1android_lStar=\3;/' {} +

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sytenia.deskclock
PROPS

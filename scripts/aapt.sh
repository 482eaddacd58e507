#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AAR dependencies' classes on the class path,
# compiles the app's and the AARs' resources with aapt 1 into R.java and target/resources.ap_, and tells
# Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/aar
if [ ! -f "$A/.done" ] || [ pom.xml -nt "$A/.done" ]; then
    rm -rf "$A" "$T/aar-assets"; mkdir -p "$A" "$T/aar-assets" "$T/classes"
    for aar in "$T"/aars/*.aar; do
        d=$A/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
        done
        [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/aar-assets/"
        if [ -d "$d/res" ]; then
            # aapt 1 reads neither <id name=...>, a format on an android: attr in a styleable, nor "@id/" in layouts.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    done
    touch "$A/.done"
fi

res=() pkgs=()
for d in "$A"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview keeps the first commit's R.java, whose ids res/values/public.xml pins.
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$T/aar-assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.app.amygouser
EOF

#!/usr/bin/env bash
# Called by the Maven build (generate-sources) with the build directory. It unpacks the AARs that Maven copied to
# <target>/aars, puts their classes into <target>/classes (so they are on the compile and test class path), packages
# the app's res with the AARs' res through Debian's aapt into <target>/resources.ap_, writes the libraries' R classes
# to <target>/generated-sources/r and tells Robolectric where all of it is (test_config.properties).
set -euo pipefail
target=$1
base=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then
        # aapt1 reads no aapt2-style <id name="x"/> in values.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
# The app's own R is the committed src/main/java/de/callara/froschwanderung/R.java.
rm -rf "$target/generated-sources/r/de"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=de.callara.froschwanderung
EOF

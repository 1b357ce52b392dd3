#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources (see pom.xml):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
#     to target/classes (main) or target/test-classes (test), their resources to aapt;
#  2. runs aapt: R classes in target/generated-sources/r, the resource APK in target/app.ap_;
#  3. writes the test config through which Robolectric finds the app.
set -euo pipefail
package="$1"
base=$(pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AARs
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes"
resource_dirs=()
extra_packages=()
for scope in main test; do
    [ -d "$target/aar/$scope" ] || continue
    if [ "$scope" = main ]; then classes="$target/classes"; else classes="$target/test-classes"; fi
    for aar in "$target/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$unpacked/$name"
        if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
            rm -rf "$dir"
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            touch "$dir/.unpacked"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        rm -f "$classes/META-INF/MANIFEST.MF"
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resource_dirs+=(-S "$dir/res")
        fi
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# 2. aapt: the app's resources first, so that they win over a library's of the same name
extra_packages+=("com.raltalor.purple.android.commons")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resource_dirs[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package "$package" --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
    --output-text-symbols "$target" -F "$target/app.ap_"

# 3. Robolectric's view of the app
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$package
CONFIG

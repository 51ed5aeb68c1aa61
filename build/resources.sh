#!/usr/bin/env bash
# Compiles the app's resources and the AARs' with Debian's aapt into the R classes of every
# package and the binary resources that Robolectric loads, and puts each AAR's classes on the
# class paths (target/classes; androidx.test's, which only the tests use, in target/test-classes).
# Maven runs it in generate-sources, after copying the AARs to target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=()
packages=(com.ixtera.controller.multiwiiremote com.zoho.livechat.android)
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in androidx.test.*) classes="$T/test-classes" ;; *) classes="$T/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # What Debian's aapt (older than these AARs) doesn't accept.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<macro\b[^>]*>.*?<\/macro>//gs;
        s/<attr name="android:lStar"\s*\/>//g;
        s/(<declare-styleable\b.*?<\/declare-styleable>)/my $b=$1; $b=~s{<attr\b([^>]*name="android:[^>]*?)\s*\/>}{my $a=$1; $a=~s#\s*format="[^"]*"##; "<attr$a\/>"}ge; $b/gse;
    ' {} +
    find "$dir/res" -name '*.xml' -exec perl -pi -e 's/\s*android:lStar="[^"]*"//g; s/"\@id\//"\@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/app.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

# androidx.core reads ColorStateListItem_android_lStar, whose attr (API 31) was dropped above: it
# gets the index of the AAR's own lStar attr.
perl -pi -e 's/^(\s*)public static final int ColorStateListItem_lStar = (\d+);/$&\n$1public static final int ColorStateListItem_android_lStar = $2;/' \
    $(grep -rl 'ColorStateListItem_lStar = ' "$T/generated-sources/r")

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.ixtera.controller
PROPS

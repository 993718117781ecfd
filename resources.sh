#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (the test-only ones on the test class path), and compiles src/main/res
# with theirs through Debian's aapt into R classes and target/resources.ap_, which Robolectric
# finds through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=()
for aar in $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f $t/aar/main/$name.aar ]; then
        unzip -q -o "$dir/classes.jar" -d $t/classes
        if [ -d "$dir/res" ]; then
            # aapt rejects <id name="..."/>; the same id as an item it takes.
            find "$dir/res" -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
            res+=(-S "$dir/res")
        fi
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        # androidx.cardview.R is src/main/java/androidx/cardview/R.java, with its own ids.
        [ "$package" = androidx.cardview ] || packages+=("$package")
    else
        unzip -q -o "$dir/classes.jar" -d $t/test-classes
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.alvinor.blockpuzzle
EOF

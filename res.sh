#!/bin/bash
# Run by Maven (generate-sources) after it copied the AARs to target/aar. Puts their classes in
# target/classes, and links this app's res with theirs through Debian's aapt: R.java for javac,
# one R per library package, and a resource APK that Robolectric loads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/unpacked $T/classes $T/generated-sources/r $T/robolectric/com/android/tools
res="-S src/main/res"
packages=""
for aar in $T/aar/*.aar; do
    d=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt is the older tool and refuses <id name="..."/>; it takes the long form.
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res="$res -S $d/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml $res \
    --extra-packages "${packages#:}" -J $T/generated-sources/r -F $T/robolectric/app.ap_
cat > $T/robolectric/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/robolectric/app.ap_
android_custom_package=com.ixririx.minesweeper
PROPS

#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources): unpacks the support-library AARs,
# puts their classes on the class path, compiles all res/ folders with Debian's aapt into R classes and
# a resource apk, writes the file through which Robolectric finds that apk, and copies the face classifier.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
LIBRARY_PACKAGES=com.dorlara.notelibrary:com.dorlara.imagebrowserlibrary:android.support.v4
rm -rf $T/aar/unpacked $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/unpacked
res_args=() packages=$LIBRARY_PACKAGES
unpack() { # $1 = aar, $2 = class folder
  local dir=$T/aar/unpacked/$(basename "$1" .aar)
  [ -d "$dir" ] && return 0
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
# the face detector's classifier, a class-path resource of com.dorlara.jni (Debian's opencv-data)
mkdir -p $T/classes/com/dorlara/jni
cp /usr/share/opencv4/haarcascades/haarcascade_frontalface_alt.xml $T/classes/com/dorlara/jni/
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dorlara.filemanager
PROPS

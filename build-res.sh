#!/bin/bash
# Unpacks the AARs' classes and links the libraries' and the app's resources with aapt2 into R classes and a
# resource apk that Robolectric loads.
set -e
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r; mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-config/com/android/tools
pk=()
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pk+=($p)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then aapt2 compile --dir $d/res -o $T/flat/$n.zip; fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
libs=(); for z in $T/flat/*.zip; do [ $z != $T/flat/app.zip ] && libs+=(-R $z); done
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml "${libs[@]}" -R $T/flat/app.zip --auto-add-overlay \
  --java $T/generated-sources/r --extra-packages $(IFS=:; echo "${pk[*]}") -o $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.sydarix.dingultube
P

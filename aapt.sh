#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR and apklib dependencies and makes R with aapt.
set -e
cd "$(dirname "$0")"
T=$PWD/target; X=$T/unpacked; G=$T/generated-sources
rm -rf "$X" "$G/r" "$G/apklib"
mkdir -p "$X" "$G/r" "$G/apklib/com/viewpagerindicator" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res); PKGS=()
for a in "$T"/aar-deps/*/*.aar; do
  u=$X/$(basename "$a" .aar); out=$T/classes
  [[ $a == */test/* ]] && out=$T/test-classes
  unzip -qo "$a" -d "$u"
  for j in "$u"/classes.jar "$u"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$u/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/g' "$u"/res/values*/*.xml 2>/dev/null || true
    RES+=(-S "$u/res")
  fi
  [ -s "$u/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml")")
done
for a in "$T"/aar-deps/*/*.apklib; do
  u=$X/vpi; unzip -qo "$a" -d "$u"
  for f in TabPageIndicator IcsLinearLayout IconPagerAdapter PageIndicator; do
    sed -e 's/android\.support\.v4\.view\./androidx.viewpager.widget./g' -e 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' \
      "$u/src/com/viewpagerindicator/$f.java" > "$G/apklib/com/viewpagerindicator/$f.java"
  done
  RES+=(-S "$u/res"); PKGS+=(com.viewpagerindicator)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$G/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=tw.com.peltanor.twtm\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

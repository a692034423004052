#!/usr/bin/env bash
# Run by Maven (generate-sources): Debian's aapt makes R and the resource package from src/main/res
# and the AARs' res; each AAR's classes go on the class path; Robolectric's test_config points at them.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
res=() pkgs=()
for f in $t/aar/*.aar; do
  a=$(basename "$f" .aar) d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  out=$t/classes; case $a in monitor|espresso-idling-resource) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ "$out" = $t/test-classes ] || pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.melvivel.chatalgeria
END

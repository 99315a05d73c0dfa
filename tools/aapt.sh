#!/usr/bin/env bash
# Build step: Debian's aapt makes the R classes (the app's package and, through --extra-packages,
# every other R package the code or an AAR imports) and the resource APK that Robolectric's binary
# resource mode reads, from src/main/res and the res/ of each AAR that Maven unpacked under target/aars.
# usage: aapt.sh BASEDIR TARGETDIR
set -eu
base=$1; target=$2
aars=$target/aars; work=$target/aapt; gen=$target/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work/res" "$gen"
args=(-S "$base/src/main/res"); pkgs=(net.daldetra.apcore aputils common resources net.daldetra.android)
n=0
while read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$dir/res" ] || continue
  n=$((n + 1)); res=$work/res/$n; cp -r "$dir/res" "$res"
  # aapt (Android 10) lacks a few aapt2 forms that newer AARs use; rewrite them to the older forms.
  grep -rlZ '<id ' "$res" --include='*.xml' | xargs -0 -r sed -i -E 's#<id( +name="[^"]*") */>#<item type="id"\1/>#g; s#<id( +name="[^"]*") *>([^<]*)</id>#<item type="id"\1>\2</item>#g'
  grep -rlZ 'name="android:' "$res" --include='*.xml' | xargs -0 -r sed -i -E 's#<attr format="[^"]*" name="(android:[A-Za-z_]+)"/>#<attr name="\1"/>#g'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  grep -rlZ '<dimen ' "$res" --include='*.xml' | xargs -0 -r sed -i -E 's#<dimen name="([^"]+)">(-?[0-9.]+)</dimen>#<item name="\1" type="dimen" format="float">\2</item>#g'
  args+=(-S "$res")
done < <(find "$aars" -name AndroidManifest.xml | sort)
app=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app" | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$work/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=$app
PROPS

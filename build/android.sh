#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars/ (classes onto the class paths, res for
# aapt), then links src/main/res with the libraries' res against Debian's framework-res.apk:
# R.java for the app and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aars/x" "$T/aars/res" "$T/aars/ids/values"

res_dirs=()
packages=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$T/aars/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
    done
  fi
  [ -f "$T/aars/main/$name.aar" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    fixed="$T/aars/res/$name"
    if [ ! -d "$fixed" ]; then
      cp -r "$dir/res" "$fixed"
      # aapt v1 reads neither <id name=..> nor a format on a redeclared android: attribute.
      find "$fixed" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
    fi
    res_dirs+=(-S "$fixed")
  fi
done

# Every @+id/ name, declared up front so that forward references in library layouts resolve.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T/aars/res" 2>/dev/null | sed 's/@+id\///' | sort -u \
    | sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/aars/ids/values/ids.xml"

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f --auto-add-overlay --no-crunch -I "$FRAMEWORK" \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_dirs[@]}" -S "$T/aars/ids" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bralalin.ghost_video_call
PROPS

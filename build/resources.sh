#!/bin/bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, and links their res/ with the app's own through Debian's aapt, which
# writes R for the app and each library package, and the resource apk that Robolectric reads.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/res-extra/values
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $T/res-extra/values/lstar.xml
packages=com.facebook:com.melraro.and
res=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  case $name in monitor-*) out=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out -x META-INF/MANIFEST.MF 2>/dev/null || true
  done
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case ":$packages:" in *":$package:"*) ;; *) packages=$packages:$package ;; esac
  if [ -d "$dir/res" ]; then
    # Rewrites this aapt (Android 10) needs to read newer library resources.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' \
      -e 's|name="android:lStar"|name="android_lStar"|g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$dir/res")
  fi
done

# sqlbrite was built against the pre-AndroidX names of androidx.sqlite.
python3 build/androidx.py $T/classes/com/squareup/sqlbrite3

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S $T/res-extra "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_

# Unpacks the AARs into target/classes, then makes every R and the resource apk with aapt.
set -e
cd target/aar
for a in *.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d ../classes
  [ ! -d $d/res ] || res="$res -S target/aar/$d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
cd ../..; mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J target/gen -F target/app.ap_

#!/bin/sh
# Run by Maven (generate-sources) after copy-dependencies has put the aars in target/aar (compile and
# runtime scope) and target/aar-test (test scope). It unzips every aar's classes.jar into
# target/classes (test aars: target/test-classes), so javac and surefire see them with no more
# configuration; compiles app res + every aar's res/ into one resource apk with aapt v1, generating R
# for the app and for each library whose classes use their own R; writes Robolectric's test_config.
set -e
T=target FW=/usr/share/android-framework-res/framework-res.apk APP=com.gecod.bartolini.activity
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES= PKGS=
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d; rm $a   # consumed: no stale aar of an old version lingers
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  unzip -qo $d/classes.jar -d $T/classes
  if unzip -p $d/classes.jar | grep -qaF "$(echo $p | tr . /)/R\$"; then PKGS=$PKGS:$p; fi
  [ -d $d/res ] || continue
  # aapt v1 rejects three aapt2-isms: <id name=../>, format= on android: attrs in a styleable, @id/x before @+id/x
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  RES="$RES -S $d/res"
done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  unzip -p $a classes.jar > ${a%.aar}.jar; unzip -qo ${a%.aar}.jar -d $T/test-classes; rm $a
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
  -J $T/generated-sources/r -F $T/classes/resources.ap_ ${PKGS:+--extra-packages ${PKGS#:}}
printf 'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/src/main/res $PWD/$T/classes/resources.ap_ $APP \
  > $T/test-classes/com/android/tools/test_config.properties
# The carrier stand-in server's certificate (stubs/server), trusted by the tests through the pom's argLine.
[ -f $T/stand-in.jks ] || keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=carrier.example \
  -ext SAN=dns:api.carrier.example,dns:services.carrier.example,dns:wsr.carrier.example,dns:config.example \
  -keystore $T/stand-in.jks -storepass changeit -keypass changeit >/dev/null 2>&1

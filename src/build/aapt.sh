#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
# 1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, which is on every
#    class path Maven builds (compile, test compile, test run);
# 2. Debian's aapt compiles src/main/res plus every AAR's res/ against Debian's framework-res.apk
#    into target/resources.ap_ and one R.java, copied into each package that needs an R;
# 3. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest
#    and the resources apk are;
# 4. writes the app's BuildConfig (DEBUG, APPLICATION_ID, VERSION_NAME = $1), as a debug build of Android
#    gives it, next to its R.
# FRAMEWORK_RES may name another framework to link against, e.g. org.robolectric:android-all:14-robolectric-10818077's
# jar (API 34: knows android:lStar, so androidx.core >= 1.7.0 links); Debian's framework-res.apk is API 29.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target X=target/aar-unpacked R=target/generated-sources/r
APP_PKG=com.talmetix.biblosReader
PKGS=(com.talmetix.android.shared com.talmetix.android.adobe.shared com.talmetix.android.midiapolis.shared pl.selnorix.mylibrary com.talmetix.dictsdk)
rm -rf "$X" "$R"; mkdir -p "$X" "$R" "$T/classes/com/android/tools"
S=(-S src/main/res)
# material first, so that its resources win over those of the libraries it builds on
for aar in $(ls "$T"/aars/*.aar | grep /material-) $(ls "$T"/aars/*.aar | grep -v /material-); do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then
    # aapt (v1) reads neither <id name=.../> nor a format on an android: attribute in a
    # declare-styleable, nor an @id/ that a layout defines only further down
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    S+=(-S "$d/res")
  fi
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
[ -d src/main/assets ] && S+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch -M src/main/AndroidManifest.xml "${S[@]}" \
  -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" -J "$R" -F "$T/resources.ap_"
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue; mkdir -p "$R/${p//.//}"
  sed "s/^package $APP_PKG;/package $p;/" "$R/${APP_PKG//.//}/R.java" > "$R/${p//.//}/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" "$APP_PKG" > "$T/classes/com/android/tools/test_config.properties"
printf 'package %s;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = true;\n    public static final String APPLICATION_ID = "%s";\n    public static final String VERSION_NAME = "%s";\n}\n' \
  "$APP_PKG" "$APP_PKG" "${1:?version name}" > "$R/${APP_PKG//.//}/BuildConfig.java"

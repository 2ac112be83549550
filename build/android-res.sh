#!/bin/bash
# Unpacks the AndroidX AARs that Maven resolved, puts their classes on the build path,
# and compiles the app's and the libraries' resources with aapt into R.java and an APK for Robolectric.
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=(-S src/main/res); pkgs=(); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for aar in $(tr ':' '\n' < "$target/aar-classpath.txt" | grep '\.aar$'); do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (core-ktx's SharedPreferences.edit) through its .kotlin_module.
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# The app's own R packages beside the manifest's com.ys.peaswalk.
pkgs+=(com.zm.shiji com.zm.sport_zy com.zm.module.walk com.zm.module.task com.zm.libSettings com.ys.module.mine)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(realpath $target/resources.ap_)" "$(realpath src/main/AndroidManifest.xml)" > "$target/classes/com/android/tools/test_config.properties"

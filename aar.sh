#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aars: their classes go to target/classes, their
# resources and packages to aapt, which writes R and the resource APK that Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd target
res=() pkgs=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d classes; done
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    # androidx 1.0.0 repeats support 28's resources: its packages get an R, its res/ stays out.
    if [[ $aar != aars/androidx.* && -d $dir/res ]]; then res+=(-S "$dir/res"); fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F app.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/app.apk
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=xer.supplier.testplugin
PROPS

#!/usr/bin/env bash
# Unpacks every AAR that Maven copied, puts its classes into the class output folder, then packages
# src/main/res with the AARs' resources through Debian's aapt and writes the R classes of the app and
# of each library package that has resources (androidx.cardview keeps the first commit's own R).
# Usage: package-resources.sh <copied aars> <class output folder> <R source folder> <resource package>
set -euo pipefail
aars=$1; classes=$2; gen=$3; apk=$4
mkdir -p "$classes" "$gen"
args=(); packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$classes" && jar xf "$dir/classes.jar")
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$package" = androidx.cardview ] && continue
    args+=(-S "$dir/res"); packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk"

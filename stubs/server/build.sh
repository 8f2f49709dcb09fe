#!/bin/bash
# Stand-in content: builds the sample packages that the package-server stand-in
# (stubs/host/.../PackageServer.java) serves: version.zip, version.md5, package_<model>.zip.
# Usage: build.sh <output folder>. Needs sqlite3 and zip.
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=$1/data/packages_test
work=$1/work
rm -rf "$1"
mkdir -p "$out" "$work/version"
entries=""
for model in 308 508; do
	# équipement des témoins attendu par DataPackage.setCurrentDb
	temoin=$([ $model = 308 ] && echo 32 || echo 78)
	d=$work/package_$model
	mkdir -p "$d/db"
	cp -r "$src/content/common/." "$src/content/$model/." "$d/"
	for sil in berline sw; do
		sed -e "s/@MODEL@/$model/g" -e "s/@TEMOIN@/$temoin/g" "$src/data.sql" | cat "$src/schema.sql" - | sqlite3 "$d/db/psa$model$sil.sqlite"
	done
	(cd "$work" && zip -qr -X "$out/package_$model.zip" "package_$model")
	md5=$(md5sum "$out/package_$model.zip" | cut -d' ' -f1)
	entries="$entries<package><model>$model</model><icon>icon_$model.png</icon><md5>$md5</md5><archive>package_$model.zip</archive></package>"
	cp "$src/content/icon_$model.png" "$work/version/"
done
echo "<packages marque=\"peugeot\">$entries</packages>" > "$work/version/version.xml"
(cd "$work" && zip -qr -X "$out/version.zip" version)
md5sum "$out/version.zip" | cut -d' ' -f1 | tr -d '\n' > "$out/version.md5"

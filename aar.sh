# Unzips the AARs, links all resources with aapt and compiles R.
set -e
cd target
mkdir -p aar gen
for a in $(sed -n 's/.*:aar=//p' d); do
  n=aar/$(basename $a)
  unzip -qo $a -d $n
  unzip -qo $n/classes.jar -d classes
  [ ! -d $n/res ] || res="$res -S $n/res"
  p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $res --extra-packages ${p#:} -J gen -F app.apk
javac -d classes $(find gen -name R.java)

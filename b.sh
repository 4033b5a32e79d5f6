set -e
D=org.apache.maven.plugins:maven-dependency-plugin:3.8.1 M="mvn -q -Dmaven.repo.local=$1"
mkdir -p target;cd target;rm -rf u gen res;mkdir -p classes u gen
$M -f .. -Pa $D:tree -Dverbose -DoutputFile=$PWD/t
sed -E 's/^[-+|\\ (]*//;s/[ )].*//' t|awk -F: 'NR>1&&$5!~/test|prov/{print $1,$2,$4}'|sort -k3V|awk '{a=$2;sub(/-ktx$/,"",a);k=$1~/lifecyc/?$1:$1" "a;v[k]=$3;n[$1" "$2]=k}END{for(x in n)print x,v[n[x]]}'|while read g a v;do p=$1/${g//.//}/$a/$v/$a-$v.pom;[ -f $p ]||$M $D:get -Dartifact=$g:$a:$v:pom -Dtransitive=false>&2;t=jar;grep -q '<packaging>pom' $p&&continue;grep -q '<packaging>aar' $p&&t=aar;echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>";done>d
echo "<project><modelVersion>4.0.0</modelVersion><groupId>f</groupId><artifactId>f</artifactId><version>1</version><dependencies>$(<d)</dependencies></project>">f.xml
$M -f f.xml $D:copy-dependencies -DoutputDirectory=$PWD/l
for f in l/*;do if [[ $f = *.aar ]];then d=u/${f:2};unzip -qo $f -d $d;for j in $d/classes.jar $d/libs/*.jar;do unzip -qo $j -d classes 2>&-||:;done;[ -d $d/res ]&&S+=" -S $d/res";P+=:$(sed -n '/package=/{s/.*package="\([^"]*\)".*/\1/p;q}' $d/AndroidManifest.xml);else unzip -qo $f -d classes;fi;done
rm -rf classes/module-info.class u/*/res/*-v3?*
cp -r ../src/main/res .;mkdir -p res/xml;mv res/navigation/* res/xml;rm -r res/navigation;echo '<resources><attr name="android_lStar" format="float"/></resources>'>res/values/l.xml
sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)<.*|s\|@macro/\1\\b\|\2\|g|p' u/*/res/values/values.xml>m
find u res -name '*.xml'|xargs sed -i -f m -e '/<macro /d;s/<id name=/<item type="id" name=/;s/<attr format="[^"]*" name="android:/<attr name="android:/;s/android:lStar/android_lStar/g;s/"@id\//"@+id\//g;s/@navigation/@xml/;s/<dimen \(name="[^"]*"\)>\([^<]*%\)<\/dimen>/<item \1 type="dimen">\2<\/item>/'
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S res $S -I /usr/share/android-framework-res/framework-res.apk -J gen -F r.apk --extra-packages ${P:1}:com.example.lightningedge
# View binding: one class per layout, one field per view with an id, into both packages. Kotlin
# reads them as sources (they name its views), then Maven's javac compiles them.
python3 - <<'P'
import glob,os,xml.etree.ElementTree as E
A='{http://schemas.android.com/apk/res/android}'
C=lambda s,u=0:(lambda w:w if u else w[0].lower()+w[1:])(''.join(x[:1].upper()+x[1:] for x in s.split('_')))
def T(t):return t if '.' in t else ('android.view.' if t=='View' else 'android.widget.')+t
for k in('evbetra.app.speakerlouder90','com.example.lightningedge'):
 for f in glob.glob('../src/main/res/layout/*.xml'):
  n=C(os.path.basename(f)[:-4],1)+'Binding';r=E.parse(f).getroot();F=[]
  for e in r.iter():
   i=e.get(A+'id');t=e.get('class',e.tag)
   if i and e is not r:
    i=i.split('/')[1];F.append((C(e.get('layout').split('/')[1],1)+'Binding' if t=='include' else T(t),C(i),i,t=='include'))
  rt=T(r.tag);d='gen/'+k.replace('.','/')+'/databinding';os.makedirs(d,exist_ok=True)
  open(d+'/'+n+'.java','w').write('package %s.databinding;import %s.R;import android.view.*;public final class %s implements androidx.viewbinding.ViewBinding{private final %s root;%s\nprivate %s(%s root){this.root=root;%s}public %s getRoot(){return root;}\npublic static %s inflate(LayoutInflater i){return inflate(i,null,false);}\npublic static %s inflate(LayoutInflater i,ViewGroup p,boolean a){return bind(i.inflate(R.layout.%s,p,a));}\npublic static %s bind(View v){return new %s((%s)v);}}'%(k,k,n,rt,''.join('public final %s %s;'%(t,v) for t,v,i,c in F),n,rt,''.join('%s=%s;'%(v,'%s.bind(root.findViewById(R.id.%s))'%(t,i) if c else '(%s)root.findViewById(R.id.%s)'%(t,i)) for t,v,i,c in F),rt,n,n,os.path.basename(f)[:-4],n,n,rt))
P
javac -nowarn -d classes $(find gen -name R.java)
mkdir -p classes/com/android/tools;printf 'android_resource_apk=target/r.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml'>classes/com/android/tools/test_config.properties

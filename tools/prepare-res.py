#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aar,
puts their classes into target/classes, mends their res/ for Debian's aapt, then runs
aapt over src/main/res and the AARs' res to make R and target/resources.ap_ for Robolectric."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aars, work, classes = (os.path.join(target, d) for d in ("aar", "aar-unpacked", "classes"))
test_aars, test_classes = os.path.join(target, "aar-test"), os.path.join(target, "test-classes")
framework = "/usr/share/android-framework-res/framework-res.apk"
package = "com.talleza.app.leitner_box"

def mend_res(res):
    for folder, _, names in os.walk(res):
        for name in names:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if os.path.basename(folder).startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)

def unpack_classes(dest, into):
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    jars += [os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else []
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(into, [n for n in z.namelist() if not n.startswith("META-INF/")])

shutil.rmtree(work, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
# AARs that only the tests use (Robolectric's androidx.test ones): classes for the tests alone
for aar in sorted(os.listdir(test_aars)) if os.path.isdir(test_aars) else []:
    if aar.endswith(".aar") and not os.path.exists(os.path.join(aars, aar)):
        dest = os.path.join(work, "test", aar[:-4])
        with zipfile.ZipFile(os.path.join(test_aars, aar)) as z:
            z.extractall(dest)
        unpack_classes(dest, test_classes)
res_dirs, packages = [], []
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not aar.endswith(".aar"):
        continue
    dest = os.path.join(work, aar[:-4])
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        z.extractall(dest)
    unpack_classes(dest, classes)
    with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    res = os.path.join(dest, "res")
    if os.path.isdir(res) and os.listdir(res):
        mend_res(res)
        res_dirs.append(res)

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(root, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
assets = os.path.join(root, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", framework, "-F", os.path.join(target, "resources.ap_"), "-J", r_dir]
extra = sorted(set(p for p in packages if p != package))
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (os.path.join(target, "resources.ap_"), os.path.join(root, "src/main/AndroidManifest.xml"), package))

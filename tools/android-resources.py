#!/usr/bin/env python3
"""Links the app's resources with those of its AARs, as the Maven build's generate-sources step.

Run from the project's root (Maven does it): python3 tools/android-resources.py
- unpacks each AAR of target/aars into its own folder and its classes.jar into target/classes;
- mends the two things in the AARs' res/ that Debian's aapt 1 cannot read;
- writes src/main/res/values/public.xml, pinning each resource that src/main/res defines to its
  number in src/main/java/com/wellarex/wellarex/R.java (the app's R, whose numbers are the truth);
- runs aapt: target/resources.ap_ and the libraries' R classes in target/generated-sources/r;
- points Robolectric at the linked resources (com/android/tools/test_config.properties).
"""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, "target")
RES = os.path.join(ROOT, "src", "main", "res")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_R = os.path.join(ROOT, "src", "main", "java", "com", "wellarex", "wellarex", "R.java")
GEN = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def write_if_changed(path, text):
    if os.path.exists(path) and open(path, encoding="utf-8").read() == text:
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack_aars():
    """Returns (res folders, packages) of the AARs."""
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        folder = aar[:-4]
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        jar = os.path.join(folder, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(os.path.join(TARGET, "classes"))
        manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            mend_library_res(res)
            res_dirs.append(res)
            packages.append(package)
    return res_dirs, packages


def mend_library_res(res):
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        mended = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", mended)
        if mended != text:
            open(path, "w", encoding="utf-8").write(mended)


def app_r_numbers():
    """{(type, name): number} from the app's R.java."""
    numbers, kind = {}, None
    for line in open(APP_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static (?:final )?int (\w+) = (\d+);", line)
        if m and kind:
            numbers[(kind, m.group(1))] = int(m.group(2))
    return numbers


def defined_resources():
    """The (type, R name) pairs that src/main/res defines."""
    found = set()
    for folder in os.listdir(RES):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
            found.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))
            if kind != "values":
                found.add((kind, name.split(".")[0]))
            elif name != "public.xml":
                for tag, attrs in re.findall(r"<(\w+)\s([^>]*?)/?>", text):
                    named = re.search(r'name="([^"]+)"', attrs)
                    typed = re.search(r'type="(\w+)"', attrs)
                    if named and tag in ("color", "string", "style", "drawable", "item"):
                        kind_of = typed.group(1) if tag == "item" and typed else tag
                        found.add((kind_of, named.group(1).replace(".", "_")))
    return found


def write_public_xml():
    numbers = app_r_numbers()
    styles = {}
    for path in glob.glob(os.path.join(RES, "values", "*.xml")):
        for name in re.findall(r'<style name="([^"]+)"', open(path, encoding="utf-8").read()):
            styles[name.replace(".", "_")] = name
    lines = []
    for kind, name in sorted(defined_resources() & set(numbers)):
        xml_name = styles.get(name, name) if kind == "style" else name
        if kind == "id":  # aapt 1 reads public.xml before the layouts' @+id: define the id here too
            lines.append(f'    <item type="id" name="{name}"/>\n')
        lines.append(f'    <public type="{kind}" name="{xml_name}" id="0x{numbers[(kind, name)]:08x}"/>\n')
    write_if_changed(os.path.join(RES, "values", "public.xml"),
                     '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/android-resources.py'
                     ' from R.java: each resource keeps its number there. -->\n<resources>\n'
                     + "".join(lines) + "</resources>\n")


def link(res_dirs, packages):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", RES]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"), "-J", GEN,
                "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    os.remove(os.path.join(GEN, "com", "wellarex", "wellarex", "R.java"))
    for path in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        m = re.search(r"(\s*)public static final int ColorStateListItem_lStar=(\d+);", text)
        if m and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(m.group(0), m.group(0) + m.group(1)
                                + f"public static final int ColorStateListItem_android_lStar={m.group(2)};")
            open(path, "w", encoding="utf-8").write(text)


def robolectric_config():
    write_if_changed(os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties"),
                     f"android_merged_manifest={MANIFEST}\n"
                     f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n"
                     "android_custom_package=com.wellarex.wellarex\n")


if __name__ == "__main__":
    res_dirs, packages = unpack_aars()
    write_public_xml()
    link(res_dirs, packages)
    robolectric_config()

#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin at generate-sources).

1. Stages src/main/java and stubs/ into target/staged, leaving out what build/excluded.txt lists.
2. Puts the classes of each unpacked AAR on the class path (target/classes, test AARs in target/test-classes).
3. Makes R with Debian's aapt from src/main/res and the AARs' res, and the AARs' own R classes.
4. Writes Robolectric's test_config.properties.
Usage: android.py <project dir> <target dir>
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.melbebex.android.jxc'


def excluded_patterns():
    pats = []
    with open(os.path.join(base, 'build', 'excluded.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                pats.append(line.split()[0])
    return pats


def is_excluded(rel, pats):
    """The last pattern that matches decides; a pattern that starts with ! brings a file back in."""
    out = False
    for p in pats:
        if fnmatch.fnmatch(rel, p.lstrip('!')):
            out = not p.startswith('!')
    return out


def stage(src, dst, pats):
    """Copies src to dst, leaving out the files whose path (relative to src) matches a pattern."""
    if os.path.isdir(dst):
        shutil.rmtree(dst)
    os.makedirs(dst)
    if not os.path.isdir(src):
        return
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if is_excluded(rel, pats):
                continue
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy2(path, out)


def aars():
    """(scope, directory) of each unpacked AAR, in Maven's order."""
    result = []
    with open(os.path.join(target, 'aars.txt'), encoding='utf-8') as f:
        for line in f:
            parts = line.strip().split(':')
            if len(parts) < 5 or parts[2] != 'aar':
                continue
            artifact, version, scope = parts[1], parts[3], parts[4].split()[0]
            aar = line.strip().split(':', 5)[5] if len(parts) > 5 else ''
            aar = aar[aar.index('/'):] if '/' in aar else aar
            d = os.path.join(target, 'aars', f'{parts[0]}-{artifact}-{version}')
            if not os.path.isdir(d) or os.path.getmtime(d) < os.path.getmtime(aar):
                if os.path.isdir(d):
                    shutil.rmtree(d)
                with zipfile.ZipFile(aar) as z:
                    z.extractall(d)
            result.append((scope, d))
    return result


def unpack_classes(aar_dir, out, test):
    jars = [os.path.join(aar_dir, 'classes.jar')]
    libs = os.path.join(aar_dir, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        stamp = os.path.join(target, 'aar-stamps', os.path.relpath(jar, target).replace('/', '_'))
        if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(jar) and os.path.isdir(out):
            continue
        with zipfile.ZipFile(jar) as z:
            for info in z.infolist():
                if info.is_dir() or (test and info.filename.endswith('.kotlin_module')):
                    continue
                if info.filename.startswith('META-INF/') and not info.filename.endswith('.kotlin_module'):
                    continue
                z.extract(info, out)
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, 'w').close()


def fixed_res(aar_dir, name):
    """A copy of the AAR's res with the three fixes that aapt 1 needs."""
    src = os.path.join(aar_dir, 'res')
    dst = os.path.join(target, 'aar-res', name)
    if os.path.isdir(dst):
        shutil.rmtree(dst)
    shutil.copytree(src, dst)
    for root, _, files in os.walk(dst):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                         lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)
    return dst


def ids_referenced(dirs):
    refs = set()
    for d in dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if f.endswith('.xml'):
                    refs.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', open(os.path.join(root, f), encoding='utf-8').read()))
    return refs


def main():
    pats = excluded_patterns()
    stage(os.path.join(base, 'src', 'main', 'java'), os.path.join(target, 'staged', 'main'), pats)
    stage(os.path.join(base, 'stubs'), os.path.join(target, 'staged', 'stubs'), [])

    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    res_dirs, lib_rtxt = [], []
    for scope, d in aars():
        test = scope == 'test'
        unpack_classes(d, test_classes if test else classes, test)
        if test:
            continue
        name = os.path.basename(d)
        if name.startswith('com.android.support-'):
            continue  # classes only: its resources clash with androidx core's
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            res_dirs.append(fixed_res(d, name))
        manifest = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(d, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            lib_rtxt.append((pkg, rtxt))

    extra = os.path.join(target, 'extra-res', 'values')
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, 'aar_ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n')
        for i in sorted(ids_referenced(res_dirs)):
            f.write(f'  <item type="id" name="{i}"/>\n')
        f.write('</resources>\n')

    gen = os.path.join(target, 'generated-sources', 'r')
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    symbols = os.path.join(target, 'r-symbols')
    os.makedirs(symbols, exist_ok=True)
    assets = os.path.join(base, 'src', 'main', 'assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-S', os.path.dirname(extra), '-I', FRAMEWORK, '-J', gen, '--output-text-symbols', symbols,
            '-F', os.path.join(target, 'resources.ap_')]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)

    # Each library's R class, with the app's final ids for the names that its R.txt lists.
    app = {}
    for line in open(os.path.join(symbols, 'R.txt'), encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            app[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    done = {APP_PACKAGE}
    for pkg, rtxt in lib_rtxt:
        if pkg in done:
            continue
        done.add(pkg)
        groups = {}
        for line in open(rtxt, encoding='utf-8'):
            parts = line.split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in app:
                jtype, value = app[(parts[1], parts[2])]
                groups.setdefault(parts[1], []).append(f'    public static {jtype} {parts[2]} = {value};')
        out = os.path.join(gen, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w', encoding='utf-8') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n')
            for t, lines in groups.items():
                f.write(f'  public static final class {t} {{\n' + '\n'.join(lines) + '\n  }\n')
            f.write('}\n')

    cfg = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={os.path.join(base, "src", "main", "AndroidManifest.xml")}\n')
        f.write(f'android_resource_apk={os.path.join(target, "resources.ap_")}\n')
        if os.path.isdir(assets):
            f.write(f'android_merged_assets={assets}\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')


main()

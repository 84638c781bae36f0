"""Finds the parts of src/main/java and stubs/ that compile together: compiles the candidates,
drops each file with an error, and repeats until the rest compiles; then writes that list into
app/pom.xml (whole folders where every file of a folder is in). Run from the project root:
python3 app/grow.py [candidate folders or files...]  (default: all of src/main/java and stubs)."""
import os, re, subprocess, sys

ROOT = os.getcwd()
POM = 'app/pom.xml'
START, END = '<!-- sources: the parts of the first commit (and stubs) that compile so far -->', '<!-- end of sources -->'


def files_under(paths):
    out = set()
    for p in paths:
        if os.path.isfile(p):
            out.add(os.path.normpath(p))
        for d, _, fs in os.walk(p):
            out.update(os.path.normpath(os.path.join(d, f)) for f in fs if f.endswith('.kt'))
    return out


def entries(chosen):
    # a folder stands for all its .kt files (not its subfolders') when each of them is chosen
    out, by_dir = [], {}
    for f in chosen:
        by_dir.setdefault(os.path.dirname(f), []).append(f)
    for d, fs in sorted(by_dir.items()):
        all_kt = [os.path.join(d, f) for f in os.listdir(d) if f.endswith('.kt')]
        subdirs = any(os.path.isdir(os.path.join(d, x)) for x in os.listdir(d))
        if len(fs) == len(all_kt) and not subdirs:
            out.append(d)
        else:
            out.extend(sorted(fs))
    return out


def java_stubs():
    # javac compiles all of stubs/; kotlinc reads each .java file there to resolve against it
    return sorted(os.path.normpath(os.path.join(d, f)) for d, _, fs in os.walk('stubs') for f in fs if f.endswith('.java'))


def write_pom(chosen):
    text = open(POM, encoding='utf-8').read()
    a, b = text.index(START) + len(START), text.index(END)
    indent = '\n' + ' ' * 16
    listed = entries(chosen)
    listed += [j for j in java_stubs() if os.path.dirname(j) not in listed]
    body = ''.join(indent + '<sourceDir>${project.basedir}/../%s</sourceDir>' % e for e in listed)
    open(POM, 'w', encoding='utf-8').write(text[:a] + body + indent + text[b:])


def compile_errors():
    r = subprocess.run(['mvn', '-B', '-o', '-q', '-pl', 'app', 'compile'], capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^\[ERROR\] file://(\S+?\.kt):\d+', r.stdout + r.stderr, re.M):
        bad.add(os.path.relpath(m.group(1), ROOT))
    if r.returncode and not bad:
        sys.exit('build failed without a source error:\n' + r.stdout[-3000:])
    return bad


chosen = files_under(sys.argv[1:] or ['src/main/java', 'stubs'])
while True:
    write_pom(chosen)
    bad = compile_errors() & chosen
    print(len(chosen), 'files,', len(bad), 'with errors', flush=True)
    if not bad:
        break
    chosen -= bad

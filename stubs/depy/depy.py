#!/usr/bin/env python
# Stand-in for the maker's `depy.py`, the Python graph builder that the PIP collector downloads
# into ~/.srcclr/depy/depy-<version>.py (it can't be had here). Install it there under that name;
# the collector then reuses it instead of downloading.
#
# Called as:  python depy.py --out GRAPH_FILE [-r REQUIREMENTS]... [--system-site-packages]
#                            [--use-system-pip] PROJECT_ROOT
# It reads the project's requirements (the -r files, else requirements.txt,
# requirements-dev.txt, dev-requirements.txt, else the install_requires of setup.py) and writes
# the graph JSON the collector reads back. PyPI can't be reached here, so nothing is installed:
# each requirement is looked up among the distributions installed for this interpreter (at the
# pinned version, if its line pins one), whose own requirements become its directs; one that is
# not installed keeps the version its line pins.
# Exit codes: 2 a requirements file can't be read, 3 a requirement can't be resolved,
# 101 Python older than 2.6.
import argparse
import ast
import json
import os
import re
import sys

DEFAULT_FILES = ["requirements.txt", "requirements-dev.txt", "dev-requirements.txt"]
REQ_LINE = re.compile(r"^([A-Za-z0-9][A-Za-z0-9._-]*)\s*(\[[^\]]*\])?\s*(.*)$")


def log(msg):
    if os.environ.get("DEPY_LOGGING_LEVEL") == "DEBUG":
        sys.stderr.write("depy: %s\n" % msg)


def canonical(name):
    return re.sub(r"[-_.]+", "-", name).lower()


def parse_requirement(text):
    """Returns (name, pinned version or "") for a requirement specifier, or None."""
    text = text.split(";", 1)[0].strip()
    m = REQ_LINE.match(text)
    if not m:
        return None
    spec = m.group(3).strip().strip("()")
    pinned = ""
    for part in spec.split(","):
        part = part.strip()
        if part.startswith("==") and not part.startswith("==="):
            pinned = part[2:].strip()
        elif part.startswith("==="):
            pinned = part[3:].strip()
    return m.group(1), pinned


def read_requirements_file(path, seen):
    """Yields (name, pinned, filename, line number); follows -r includes."""
    path = os.path.abspath(path)
    if path in seen:
        return
    seen.add(path)
    with open(path) as f:
        lines = f.read().splitlines()
    for number, line in enumerate(lines, 1):
        line = line.split(" #", 1)[0].strip()
        if not line or line.startswith("#"):
            continue
        if line.startswith("-r ") or line.startswith("--requirement "):
            include = line.split(None, 1)[1].strip()
            for item in read_requirements_file(os.path.join(os.path.dirname(path), include), seen):
                yield item
            continue
        if line.startswith("-"):
            log("skipping option line %s:%d" % (path, number))
            continue
        req = parse_requirement(line)
        if req:
            yield req[0], req[1], os.path.basename(path), number


def read_setup_py(path):
    """Yields the install_requires literal of setup(...), with its line numbers."""
    with open(path) as f:
        tree = ast.parse(f.read(), path)
    for node in ast.walk(tree):
        if isinstance(node, ast.Call):
            for kw in node.keywords:
                if kw.arg == "install_requires" and isinstance(kw.value, (ast.List, ast.Tuple)):
                    for elt in kw.value.elts:
                        if isinstance(elt, ast.Constant) and isinstance(elt.value, str):
                            req = parse_requirement(elt.value)
                            if req:
                                yield req[0], req[1], "setup.py", elt.lineno


def setup_py_identity(path):
    name, version = "", ""
    try:
        with open(path) as f:
            tree = ast.parse(f.read(), path)
    except (IOError, SyntaxError):
        return name, version
    for node in ast.walk(tree):
        if isinstance(node, ast.Call):
            for kw in node.keywords:
                if isinstance(kw.value, ast.Constant) and isinstance(kw.value.value, str):
                    if kw.arg == "name":
                        name = kw.value.value
                    elif kw.arg == "version":
                        version = kw.value.value
    return name, version


def installed_distributions():
    from importlib import metadata
    found = {}
    for dist in metadata.distributions():
        name = dist.metadata["Name"]
        if name and canonical(name) not in found:
            found[canonical(name)] = dist
    return found


def requires_of(dist):
    result = []
    for text in dist.requires or []:
        if ";" in text and "extra" in text.split(";", 1)[1]:
            continue
        req = parse_requirement(text)
        if req:
            result.append(req[0])
    return result


def coords(name, version):
    return {"coordinateType": "PYPI", "coordinate1": name, "version": version}


def build_graph(name, pinned, installed, stack, filename=None, line=None):
    dist = installed.get(canonical(name))
    if dist is not None and pinned and dist.version != pinned:
        dist = None
    node = {"coords": coords(dist.metadata["Name"] if dist else name,
                             dist.version if dist else pinned), "directs": []}
    if filename:
        node["filename"] = filename
        node["lineNumber"] = line
    if dist is None:
        if not pinned:
            raise LookupError(name)
        return node
    key = canonical(name)
    if key in stack:
        return node
    stack.add(key)
    for child in requires_of(dist):
        if canonical(child) in installed:
            node["directs"].append(build_graph(child, "", installed, stack))
    stack.discard(key)
    return node


def main(argv):
    if sys.version_info < (2, 6):
        return 101
    parser = argparse.ArgumentParser(prog="depy")
    parser.add_argument("--out", required=True)
    parser.add_argument("-r", dest="requirements", action="append", default=[])
    parser.add_argument("--system-site-packages", action="store_true")
    parser.add_argument("--use-system-pip", action="store_true")
    parser.add_argument("project_root")
    args = parser.parse_args(argv)
    log("extra pip flags (no install here): %s" % os.environ.get("DEPY_EXTRA_PIP_FLAGS", ""))

    root = os.path.abspath(args.project_root)
    setup_py = os.path.join(root, "setup.py")
    files = args.requirements or [os.path.join(root, f) for f in DEFAULT_FILES
                                  if os.path.isfile(os.path.join(root, f))]
    requirements = []
    try:
        seen = set()
        for path in files:
            requirements.extend(read_requirements_file(path, seen))
        if not files and os.path.isfile(setup_py):
            requirements.extend(read_setup_py(setup_py))
    except (IOError, OSError, SyntaxError) as e:
        sys.stderr.write("depy: can't read the requirements: %s\n" % e)
        return 2

    installed = installed_distributions()
    name, version = setup_py_identity(setup_py) if os.path.isfile(setup_py) else ("", "")
    top = {"coords": coords(name or os.path.basename(root), version),
           "filename": os.path.basename(files[0]) if files else "setup.py", "directs": []}
    try:
        for req_name, pinned, filename, line in requirements:
            top["directs"].append(build_graph(req_name, pinned, installed, set(), filename, line))
    except LookupError as e:
        sys.stderr.write("depy: %s is neither installed nor pinned to a version\n" % e)
        return 3

    with open(args.out, "w") as f:
        json.dump({"graphs": [top]}, f, indent=2)
    print("depy: %d requirements written to %s" % (len(requirements), args.out))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))

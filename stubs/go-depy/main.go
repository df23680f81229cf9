// Stand-in for the maker's `go-depy`, the Go import-graph tool that the Go collectors download
// into ~/.srcclr/go-depy/go-depy_<os>_<arch>-<version> (it can't be had here). Build it to that
// name (stubs/install-helpers.sh does); the collectors then reuse it instead of downloading.
//
// Called as `go-depy PROJECT_ROOT` with GOPATH, GOROOT and, optionally, GODEPY_IGNORE_DIRS (comma
// separated directory names or paths relative to the root) in the environment. It reads the
// imports of every package under the root (vendor, testdata and ignored directories left out),
// resolves each import outside the standard library through the vendor directories and then
// GOPATH/src, and follows the imports of what it finds. It prints the graph as JSON:
// {"importPath": <absolute root>, "children": [{"importPath": ..., "children": [...]}, ...]}.
package main

import (
	"encoding/json"
	"fmt"
	"go/build"
	"os"
	"path/filepath"
	"sort"
	"strings"
)

type node struct {
	ImportPath string  `json:"importPath"`
	Children   []*node `json:"children"`
}

type resolver struct {
	ctx     build.Context
	root    string
	goPaths []string
	ignored []string
	visit   map[string]bool
}

func main() {
	if len(os.Args) != 2 {
		fmt.Fprintln(os.Stderr, "usage: go-depy PROJECT_ROOT")
		os.Exit(2)
	}
	root, err := filepath.Abs(os.Args[1])
	if err == nil {
		root, err = filepath.EvalSymlinks(root)
	}
	if err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	ctx := build.Default
	ctx.GOPATH = os.Getenv("GOPATH")
	r := &resolver{ctx: ctx, root: root, goPaths: filepath.SplitList(ctx.GOPATH), visit: map[string]bool{}}
	for _, d := range strings.Split(os.Getenv("GODEPY_IGNORE_DIRS"), ",") {
		if d = strings.TrimSpace(d); d != "" {
			r.ignored = append(r.ignored, filepath.Clean(d))
		}
	}

	top := &node{ImportPath: root, Children: []*node{}}
	seen := map[string]bool{}
	err = filepath.Walk(root, func(path string, info os.FileInfo, err error) error {
		if err != nil || !info.IsDir() {
			return err
		}
		if path != root && r.skipDir(path, info.Name()) {
			return filepath.SkipDir
		}
		for _, imp := range r.imports(path, true) {
			if child := r.resolve(imp, path); child != nil && !seen[child.ImportPath] {
				seen[child.ImportPath] = true
				top.Children = append(top.Children, child)
			}
		}
		return nil
	})
	if err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	out, _ := json.Marshal(top)
	fmt.Println(string(out))
}

func (r *resolver) skipDir(path, name string) bool {
	if name == "vendor" || name == "testdata" || strings.HasPrefix(name, ".") || strings.HasPrefix(name, "_") {
		return true
	}
	rel, _ := filepath.Rel(r.root, path)
	for _, d := range r.ignored {
		if d == name || d == rel {
			return true
		}
	}
	return false
}

// imports lists the imports of the package in dir (test imports too for the project's own).
func (r *resolver) imports(dir string, withTests bool) []string {
	pkg, err := r.ctx.ImportDir(dir, 0)
	if err != nil && pkg == nil {
		return nil
	}
	list := append([]string{}, pkg.Imports...)
	if withTests {
		list = append(list, pkg.TestImports...)
		list = append(list, pkg.XTestImports...)
	}
	sort.Strings(list)
	return list
}

func isStandard(imp string) bool {
	first := strings.SplitN(imp, "/", 2)[0]
	return imp == "C" || !strings.Contains(first, ".")
}

// locate finds the directory of an import seen from dir: the nearest vendor directory up to the
// project root (or up to the GOPATH src it lies in), then each GOPATH/src.
func (r *resolver) locate(imp, from string) string {
	for dir := from; ; dir = filepath.Dir(dir) {
		candidate := filepath.Join(dir, "vendor", filepath.FromSlash(imp))
		if isDir(candidate) {
			return candidate
		}
		if dir == r.root || filepath.Base(dir) == "src" || dir == filepath.Dir(dir) {
			break
		}
	}
	for _, gp := range r.goPaths {
		candidate := filepath.Join(gp, "src", filepath.FromSlash(imp))
		if gp != "" && isDir(candidate) {
			return candidate
		}
	}
	return ""
}

// resolve gives the graph of one import; nil for the standard library and the project's own
// packages, whose imports the walk reads anyway.
func (r *resolver) resolve(imp, from string) *node {
	if isStandard(imp) || strings.HasPrefix(imp, ".") {
		return nil
	}
	dir := r.locate(imp, from)
	if dir != "" && !strings.Contains(dir, string(filepath.Separator)+"vendor"+string(filepath.Separator)) &&
		(dir == r.root || strings.HasPrefix(dir, r.root+string(filepath.Separator))) {
		return nil
	}
	n := &node{ImportPath: imp, Children: []*node{}}
	if dir == "" || r.visit[dir] {
		return n
	}
	r.visit[dir] = true
	for _, sub := range r.imports(dir, false) {
		if child := r.resolve(sub, dir); child != nil {
			n.Children = append(n.Children, child)
		}
	}
	delete(r.visit, dir)
	return n
}

func isDir(path string) bool {
	info, err := os.Stat(path)
	return err == nil && info.IsDir()
}

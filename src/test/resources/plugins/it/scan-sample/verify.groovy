// Checks the runs of invoker.properties: the headless graphs, the skips, and the two refusals.
import groovy.json.JsonSlurper

def read = { name ->
    def f = new File(basedir, 'app/' + name)   // a relative output file lands in the last module's directory
    assert f.isFile() : "missing $name"
    new JsonSlurper().parse(f)
}
// every node of a graph, as group:artifact:scope
def nodes
nodes = { g -> [g.coords.coordinate1 + ':' + g.coords.coordinate2 + ':' + g.coords.scope] + g.directs.collectMany { nodes(it) } }
def module = { container, artifact -> container.graphs.find { it.coords.coordinate2 == artifact } }

def compile = read('graph-compile.json')
def core = nodes(module(compile, 'core'))
def app = nodes(module(compile, 'app'))
assert core.contains('org.apache.commons:commons-text:compile')
assert core.contains('org.apache.commons:commons-lang3:compile')        // transitive
assert app.contains('com.example.scan:core:compile')
assert app.contains('org.apache.commons:commons-text:compile')          // through core
assert app.contains('commons-collections:commons-collections:compile')
assert !(core + app).any { it.endsWith(':test') }
assert module(compile, 'core').filename == 'core' + File.separator + 'pom.xml'

def test = read('graph-test.json')
assert nodes(module(test, 'core')).contains('junit:junit:test')
assert nodes(module(test, 'core')).contains('org.hamcrest:hamcrest-core:test')   // transitive
assert nodes(module(test, 'app')).contains('org.hamcrest:hamcrest-library:test')

def broken = read('graph-broken.json')
assert broken.graphs == compile.graphs

assert !new File(basedir, 'app/graph-skip.json').exists()
assert read('graph-skip-core.json').graphs*.filename == ['pom.xml', 'app' + File.separator + 'pom.xml']
assert !new File(basedir, 'core/srcclr-graph-3409538450765745928495.json').exists()

def log = new File(basedir, 'build.log').text
assert log.contains('Skipping the SRC:CLR Maven Plugin')
assert log.contains('an apiToken was not provided')
assert log.contains('PAYMENT_REQUIRED')
return true

import com.obbevia.engine.component.git.GitCloner;
import com.obbevia.scm.connectors.GithubConnector;
import com.obbevia.scm.core.SCMAuth;
import com.obbevia.scm.core.SCMTarget;
import com.obbevia.scm.core.TargetType;
import com.obbevia.stubs.scm.GithubStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
 * SCM connectors and the git cloner: serves a directory tree laid out as
 * {@code <organisation>/<repository>/<files>} through the GitHub stand-in, lists an
 * organisation's repositories, the files of a folder and the content of the folder's first file
 * through the GitHub connector, then clones a git repository at a ref. Arguments:
 * {@code <tree> <organisation>/<repository>/<folder> <git repository> <ref>}.
 */
public class Scm {

  public static void main(String[] args) throws Exception {
    String[] place = args[1].split("/", 3);
    String folder = place.length > 2 ? place[2] : "";
    SCMAuth auth = new SCMAuth.Builder().withAuthToken("token").build();
    SCMTarget org = new SCMTarget.Builder().withName(place[0]).withType(TargetType.COLLECTION).build();
    try (GithubStandIn server = new GithubStandIn(Path.of(args[0]), "example-user", "token", Set.of(), "repo")) {
      GithubConnector github = new GithubConnector(server.baseUrl());
      github.listRepositories(auth, org).forEach(repo -> System.out.println(
          "repository: " + repo.getFullName() + " " + repo.getUrls()));
      List<String> files = github.listFiles(auth, org, place[1], folder, null);
      System.out.println("files of " + args[1] + ": " + files);
      String first = folder.isEmpty() ? files.get(0) : folder + "/" + files.get(0);
      System.out.println(first + ":\n" + new String(
          github.getFile(auth, org, place[1], first).readAllBytes(), StandardCharsets.UTF_8));
    }

    File clone = Files.createTempDirectory("clone").toFile();
    new GitCloner.GitCloneBuilder(args[2]).withDestinationFolder(clone).withRef(args[3]).build().exec();
    System.out.println("cloned " + args[2] + " at " + args[3] + " into " + clone + ": " + List.of(clone.list()));
  }
}

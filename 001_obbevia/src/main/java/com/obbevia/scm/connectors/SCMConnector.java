package com.obbevia.scm.connectors;

import com.google.common.collect.ImmutableSet;
import com.obbevia.scm.core.SCMAggregate;
import com.obbevia.scm.core.SCMAuth;
import com.obbevia.scm.core.SCMPermissions;
import com.obbevia.scm.core.SCMRepository;
import com.obbevia.scm.core.SCMTarget;
import com.obbevia.scm.core.SCMType;
import com.obbevia.scm.core.SCMWebhook;
import com.obbevia.scm.core.WebhookEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Set;

/**
 * Source-control operations behind one interface. Each call takes its credentials explicitly, so a
 * connector holds no per-user session. In GithubConnector the target name and repoName are joined
 * as "owner/repo". getFeatures lists the operations a connector backs, so callers can check it
 * before listing files, searching or managing webhooks. The shorter listAggregates and getFile
 * overloads are convenience forms: GithubConnector forwards them with getAdmin false and a null
 * ref, which reads the default branch. deleteWebhook takes the id string returned in the
 * SCMWebhook from createWebhook, and GithubConnector requires it to be numeric. In
 * GithubConnector, failures in the listing and file methods surface as IOException with a readable
 * message. getRepo, the searches, the webhook calls and the permission check let library
 * exceptions pass through unwrapped, including the unchecked ApiRateLimitException.
 */
public interface SCMConnector {
    /**
     * @return description of this connector.
     */
    String getConnectorDescription();

    /**
     * @return type of this connector.
     */
    SCMType getConnectorType();

    /**
     * Get a repository from SCM.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of the repo.
     * @param repoName the repository name.
     * @return the repository represented as an SCMRepository.
     * @throws IOException when errors in retrieving the repository occur.
     */
    SCMRepository getRepo(final SCMAuth auth,
                          final SCMTarget target,
                          final String repoName)
        throws IOException;

    /**
     * Gets a list of aggregate resources from this SCM that can be iterated over.
     *
     * @param auth   credentials to client.
     * @param target top-level namespace of target.
     * @return an iterable of aggregate resources.
     * @throws IOException when error in retrieving resources occur.
     */
    List<SCMAggregate> listAggregates(final SCMAuth auth, final SCMTarget target)
        throws IOException;

    /**
     * Gets a list of aggregate resources from this SCM that can be iterated over.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of target.
     * @param getAdmin whether to query for administrative status.
     * @return an iterable of aggregate resources.
     * @throws IOException when error in retrieving aggregates occur.
     */
    List<SCMAggregate> listAggregates(SCMAuth auth, SCMTarget target, boolean getAdmin)
        throws IOException;

    /**
     * Gets a list of individual resources from this SCM than can be iterated over.
     *
     * @param auth   credentials to client.
     * @param target top-level namespace of target.
     * @return an iterable of individual resources.
     * @throws IOException when error in retrieving resources occur.
     */
    List<SCMRepository> listRepositories(final SCMAuth auth, final SCMTarget target)
        throws IOException;

    /**
     * Returns a public set of features that are available in this connector.
     *
     * @return features.
     */
    ImmutableSet<SCMFeature> getFeatures();

    /**
     * Retrieve an input stream given a context and file path.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param path     the path to file.
     * @return input stream.
     * @throws IOException when file cannot be retrieved
     */
    InputStream getFile(final SCMAuth auth,
                        final SCMTarget target,
                        final String repoName,
                        final String path)
        throws IOException;

    /**
     * Retrieve an input stream given a context, file path, and branch or tag.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param path     the path to file.
     * @param ref      the tag or branch.
     * @return input stream.
     * @throws IOException when file cannot be retrieved
     */
    InputStream getFile(final SCMAuth auth,
                        final SCMTarget target,
                        final String repoName,
                        final String path,
                        final String ref)
        throws IOException;

    /**
     * List files in a directory, given a context, path, and ref.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param path     the path to directory
     * @param ref      th tag or branch.
     * @return the list of filenames (NOT full path)
     * @throws IOException when file cannot be retrieved
     */
    List<String> listFiles(final SCMAuth auth,
                           final SCMTarget target,
                           final String repoName,
                           final String path,
                           final String ref) throws IOException;

    /**
     * List folders in a directory, given a context, path, and ref.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param path     the path to directory
     * @param ref      th tag or branch.
     * @return the list of foldernames (NOT full path)
     * @throws IOException when files cannot be retrieved
     */
    List<String> listFolders(final SCMAuth auth,
                             final SCMTarget target,
                             final String repoName,
                             final String path,
                             final String ref) throws IOException;

    /**
     * Search the repo for a particular filename.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param filename the filename to search for.
     * @return a list(s) of paths at which found file is found.
     * @throws IOException when search fails.
     */
    List<String> searchByName(final SCMAuth auth,
                              final SCMTarget target,
                              final String repoName,
                              final String filename)
        throws IOException;

    /**
     * Seach the repo for files with the specified extension.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName the repository.
     * @param ext      extension to search for.
     * @return a list(s) of paths at which found extension is found.
     * @throws IOException when search fails.
     */
    List<String> searchByExtension(SCMAuth auth,
                                   SCMTarget target,
                                   String repoName,
                                   String ext)
        throws IOException;

    /**
     * Create a new webhook configured to send events to the provided URL.
     *
     * @param auth       credentials to client.
     * @param target     top-level namespace of repo.
     * @param repoName   name of the repository.
     * @param payloadUrl destination for webhook events.
     * @param secret     secret key used to authenticate webhook.
     * @param events     events to be sent to the webhook.
     * @return new webhook.
     * @throws IOException when an error occur while creating the new webhook.
     */
    SCMWebhook createWebhook(SCMAuth auth,
                             SCMTarget target,
                             String repoName,
                             URI payloadUrl,
                             String secret,
                             Set<WebhookEvent> events)
        throws IOException;

    /**
     * Delete a webhook.
     *
     * @param auth     credentials to client.
     * @param target   top-level namespace of repo.
     * @param repoName name of the repository.
     * @param id       id of webhook to delete.
     * @throws IOException when an error occurs while deleting a webhook.
     */
    void deleteWebhook(SCMAuth auth,
                       SCMTarget target,
                       String repoName,
                       String id)
        throws IOException;

    /**
     * Check what permissions are available for this scm given an auth, and a list of targets
     *
     * @param auth        credentials to client.
     * @param targetNames List of targets to validate permissions for.
     * @return an SCMPermissions object with boolean permissions
     * @throws IOException when an error occurs while checking the permissions.
     */
    SCMPermissions validateSCMPermissions(SCMAuth auth, List<SCMTarget> targetNames) throws IOException;
}

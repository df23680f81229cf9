/*
 * Holds one remote and the gem specs listed under it. The Builder gathers gems in a mutable list,
 * and the constructor copies them into an ImmutableList. Gems added to the builder after build()
 * therefore do not change a Source already built, and remote stays null if withRemote is never
 * called.
 */
package com.obbevia.engine.component.gem;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class Source {
    private final String remote;
    private final ImmutableList<GemSpec> gems;

    static class Builder {
        private String remote;
        private List<GemSpec> gems;

        public Builder() {
            this.gems = new ArrayList<>();
        }

        public Builder withRemote(String remote) {
            this.remote = remote;
            return this;
        }

        public Builder withGem(GemSpec gem) {
            this.gems.add(gem);
            return this;
        }

        public Source build() {
            return new Source(this);
        }
    }

    Source(Builder builder) {
        this.remote = builder.remote;
        this.gems = ImmutableList.copyOf(builder.gems);
    }

    public String getRemote() {
        return remote;
    }

    public ImmutableList<GemSpec> getGems() {
        return gems;
    }
}

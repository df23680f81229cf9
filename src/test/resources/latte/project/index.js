const util = require('./lib/util');
const { greet } = require('./lib/util');
const each = require('./lib/each');

function main(names) {
  each(names, function (n) {
    console.log(util.shout(n));
  });
  return greet('x');
}

const server = {
  start() {
    return main(['a']);
  }
};

server.start();

const util = require('./lib/util');
const { greet } = require('./lib/util');

function main(names) {
  names.forEach(function (n) {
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
